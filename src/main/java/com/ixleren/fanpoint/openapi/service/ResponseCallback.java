package com.ixleren.fanpoint.openapi.service;

// API 응답 콜백
public interface ResponseCallback<T> {

    // 서버 응답 (HTTP 오류이면 null)
    void onResponse(T response);

    // 통신 실패 또는 키 오류
    void onFailure();
}
