package com.dalbelio.adjust;

public final class R
{
  private R() {}
}
