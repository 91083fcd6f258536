package com.renriza.im;

/**
 * A FIFO of objects shared between a producer and a consumer thread.
 */
public interface BaseBuffer
{
  void eraseAll();

  Object get();

  boolean isEmpty();

  void put(Object object);

  int size();
}
