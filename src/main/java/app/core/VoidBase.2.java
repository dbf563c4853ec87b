package app.core;

public abstract class VoidBase { }
