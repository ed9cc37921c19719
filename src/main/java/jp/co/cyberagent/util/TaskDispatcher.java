package jp.co.cyberagent.util;

/**
 * Empty subclass of ThreadLauncher that adds no members of its own.
 */
public class TaskDispatcher extends ThreadLauncher {
}
