package app.core;

/**
 * Declares nothing; behaviour comes from JobBase and kotlinx.coroutines.Delay.
 */
public abstract class CoroutineJobBase
extends JobBase
implements kotlinx.coroutines.Delay {
}
