package com.lorritix.piano.adapter;

/**
 * 录音列表一行的视图占位；getView 为新行建一个，不留用
 */
class RecordStub {
}
