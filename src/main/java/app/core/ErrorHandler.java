package app.core;

public interface ErrorHandler
{
    void handleError(Marker error);
}
