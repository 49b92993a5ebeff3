package com.calmetor.timetrack.mainscreen;

/**
 * Checked failure from main screen operations. Inside jobs it is rethrown as
 * JobExecutionException.
 */
public class MainScreenException extends Exception
{
    /**
     * Constructs a <code>MainScreenException</code> with no detail message.
     */
    public MainScreenException()
    {
        super();
    }

    /**
     * Constructs a <code>MainScreenException</code> with the specified detail message.
     *
     * @param s the detail message.
     */
    public MainScreenException(String s)
    {
        super(s);
    }
}
