package app.core;

public abstract class HollowBase { }
