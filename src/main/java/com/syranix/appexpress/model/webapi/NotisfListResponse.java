package com.syranix.appexpress.model.webapi;

public class NotisfListResponse {
    public NotisfListDetails[] notifications;
}
