package com.galnelix.cleanking.util.crypto;

/**
 * 编解码过程中的状态信息
 */
 public abstract class CodecState
{
  //缓冲数组
    public byte[] buffer;
    //当前指针
    public int count;
}
