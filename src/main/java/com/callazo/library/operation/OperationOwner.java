package com.callazo.library.operation;

/**
 * Tracks the operations that run on it. An owner gets every operation it owns when the operation
 * starts, and again once its work is done.
 */
public interface OperationOwner
{
    void registerOperation(Operation<?> operation);

    void operationComplete(Operation<?> operation);
}
