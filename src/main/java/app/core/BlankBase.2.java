package app.core;

public abstract class BlankBase { }
