/*
 * Plain holder for one input result: request id, submitted text and error code.
 */
package com.htc.vr.ime.client;

public class InputResult {
    public int id;
    public String inputContent;
    public int errorCode;
    public InputResult(int id, String inputContent,int errorCode) {
        this.id = id;
        this.inputContent = inputContent;
        this.errorCode = errorCode;
    }
}
