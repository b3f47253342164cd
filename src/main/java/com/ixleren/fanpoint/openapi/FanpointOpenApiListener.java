package com.ixleren.fanpoint.openapi;

// API 통신 리스너
public interface FanpointOpenApiListener {

    // 프로그레스 바 시작
    void Progress_begin();

    // 프로그레스 바 멈춤
    void Progress_end();
}
