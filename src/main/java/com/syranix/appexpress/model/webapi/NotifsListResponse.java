package com.syranix.appexpress.model.webapi;

public class NotifsListResponse {
    public NotifsListDetails[] notifications;
}
