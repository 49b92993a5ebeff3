package com.calmetor.timetrack.session;

/**
 * Marker interface for sessions.
 *
 */
public interface Session
{

}
