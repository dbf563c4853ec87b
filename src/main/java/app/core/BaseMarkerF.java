package app.core;

public abstract class BaseMarkerF
{
}
