package com.cg.brevir;

public interface IWarPathResolver	{
	/** Vrací cestu k aktuálnímu WAR archivu */
	String ResolveWarPath();
}
