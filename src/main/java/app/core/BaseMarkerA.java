package app.core;

public abstract class BaseMarkerA
{
}
