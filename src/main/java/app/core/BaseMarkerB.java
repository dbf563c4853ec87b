package app.core;

public abstract class BaseMarkerB
{
}
