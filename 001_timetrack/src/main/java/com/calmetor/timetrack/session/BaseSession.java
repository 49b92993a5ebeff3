package com.calmetor.timetrack.session;

/**
 * Common base class for sessions.
 *
 */
public abstract class BaseSession implements Session
{

}
