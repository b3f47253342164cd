package com.ixleren.fanpoint.openapi.service;

// 요청 진행 리스너
public interface ProgressListener {

    // 요청 시작
    void Progress_start();

    // 요청 끝
    void Progress_stop();
}
