package app.core;

public abstract class BaseMarkerC
{
}
