/*
 * String constants: one statistic category and event keys for client failures such as failed
 * service binds and service death, in the form the VRStatisticClient record methods take as
 * category and event.
 */
package com.mi.dlabs.vr.appsdk.constants;

public class ClientStatConstants {

    public static final String CATEGORY_STAT_APP_SDK_CLIENT_COUNT = "category_stat_app_sdk_client_count";

    public static final String KEY_APP_SDK_CLIENT_BIND_VR_PAY_SERVICE_FAILED = "key_app_sdk_client_bind_vr_pay_service_failed";

    public static final String KEY_APP_SDK_CLIENT_BIND_VR_ACCOUNT_SERVICE_FIRST_FAILED = "key_app_sdk_client_bind_vr_account_service_first_failed";

    public static final String KEY_APP_SDK_CLIENT_BIND_VR_ACCOUNT_SERVICE_SECOND_FAILED = "key_app_sdk_client_bind_vr_account_service_second_failed";

    public static final String KEY_APP_SDK_CLIENT_SERVICE_DEATH = "key_app_sdk_client_service_death";

}
