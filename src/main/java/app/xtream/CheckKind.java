package app.xtream;

/** Outcome of checking one server. */
public enum CheckKind { OK, LOGIN_REJECTED, REFUSED, UNREACHABLE, NOT_XTREAM }
