/*
 * A record of one property's source, name, old value and new value, all in final fields; Folio and
 * Subscription build these through createList when a setter changes a value and dispatch the list
 * on their changed signal.
 */
package com.callazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of a source object, dispatched in lists on the source's changed signal.
 */
public class PropertyChange<T>
{
    private final T _source;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(T source, String propertyName, Object oldValue, Object newValue)
    {
        _source = source;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * Wraps one change in a new list, the form the changed signals carry even for a single
     * property.
     */
    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue)
    {
        List<PropertyChange<T>> list = new ArrayList<PropertyChange<T>>();
        list.add(new PropertyChange<T>(source, propertyName, oldValue, newValue));
        return list;
    }

    public T getSource()
    {
        return _source;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    /**
     * Either value may be null, as when Folio's volumeId or Subscription's end date is first set.
     */
    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }
}
