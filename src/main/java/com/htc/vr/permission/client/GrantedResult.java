/*
 * Pairs each requested permission name with a granted flag at the same index in the two arrays.
 */
package com.htc.vr.permission.client;

public class GrantedResult {
    public String[] requestPermissions;
    public boolean[] result;

    public GrantedResult(String[] request, boolean[] result) {
        this.requestPermissions = request;
        this.result = result;
    }
}
