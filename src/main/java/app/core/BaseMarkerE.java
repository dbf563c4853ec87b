package app.core;

public abstract class BaseMarkerE
{
}
