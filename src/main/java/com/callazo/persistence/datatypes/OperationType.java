package com.callazo.persistence.datatypes;

import com.callazo.library.operation.Operation;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

/**
 * Persists a reference to an Operation as the operation's id. Operations live only in memory, so
 * a stored id cannot be turned back into one: it reads back as null.
 */
public class OperationType extends StringType
{
    private static final OperationType singleton = new OperationType();

    public static OperationType getSingleton()
    {
        return singleton;
    }

    private OperationType()
    {
        super(SqlType.STRING, new Class<?>[] { Operation.class });
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject)
    {
        return ((Operation<?>) javaObject).getId();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos)
    {
        return null;
    }
}
