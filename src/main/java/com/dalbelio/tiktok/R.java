package com.dalbelio.tiktok;

public final class R
{
	private R(){}
	
}
