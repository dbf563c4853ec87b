/*
 * Lists three cache policies: IGNORE, RESPECT_PERFORMANCE and RESPECT_ALL.
 */
package app.core;

public enum CachePolicy {
  IGNORE,
  RESPECT_PERFORMANCE,
  RESPECT_ALL;

	private CachePolicy()
	{
	}
}
