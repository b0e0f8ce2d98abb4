/*
 * Declares an empty public class with no fields or methods.
 */
package se.peldalor.android;

public class DataBindingTriggerClass
{
	
}
