/*
 * Subclasses FirstLaunchHelperBase without adding or overriding anything.
 */
package flipboard.util

class NoOpFirstLaunchHelper : FirstLaunchHelperBase()
