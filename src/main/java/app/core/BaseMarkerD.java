package app.core;

public abstract class BaseMarkerD
{
}
