package app.core;

public abstract class BareBase { }
