package app.core;

public abstract class BaseMarkerG
{
}
