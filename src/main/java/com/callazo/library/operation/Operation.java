package com.callazo.library.operation;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ModificationKey;
import com.callazo.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A piece of work that runs once on the background executor. When its work ends (done, failed or
 * cancelled) it dispatches the work-done signal, tells its owner, then dispatches the removed
 * signal, in that order, so a removed handler already sees the owner without this operation.
 *
 * @param <T> the type of the progress it reports
 */
public abstract class Operation<T>
{
    public static class DoubleStartException extends Exception
    {
        public DoubleStartException(String message)
        {
            super(message);
        }
    }

    private final String _id = UUID.randomUUID().toString();
    private final OperationOwner _owner;
    private final boolean _isStateChanging;
    private final AtomicBoolean _started = new AtomicBoolean(false);
    private volatile boolean _cancelled = false;
    private volatile Throwable _throwable = null;
    private volatile ModificationKey _modificationKey = null;
    private volatile T _progress = null;
    private final SignalFactory.SignalImpl<Operation<T>> _workDoneSignal = new SignalFactory.SignalImpl<Operation<T>>();
    private final SignalFactory.SignalImpl<Operation<T>> _removedSignal = new SignalFactory.SignalImpl<Operation<T>>();

    /**
     * @param owner the owner to register with, or null for an operation nobody tracks
     * @param isStateChanging true when the operation needs the owner's key to change its state
     */
    protected Operation(OperationOwner owner, boolean isStateChanging)
    {
        _owner = owner;
        _isStateChanging = isStateChanging;
    }

    /**
     * Registers with the owner on the calling thread (a state-changing operation receives the key
     * there) and runs the work on the executor.
     */
    public void start(BackgroundExecutor executor) throws DoubleStartException
    {
        if (_started.getAndSet(true)) {
            throw new DoubleStartException("Operation " + _id + " was already started");
        }
        if (_owner != null) {
            _owner.registerOperation(this);
        }

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    if (!_cancelled) {
                        work();
                    }
                }
                catch (Throwable t) {
                    DpsLog.w(DpsLogCategory.LIBRARY, t, "%s %s failed", Operation.this.getClass().getSimpleName(), _id);
                    _throwable = t;
                }

                _workDoneSignal.dispatch(Operation.this);
                if (_owner != null) {
                    _owner.operationComplete(Operation.this);
                }
                _removedSignal.dispatch(Operation.this);
            }
        });
    }

    /**
     * The work, run on a background thread. It should stop without changes once cancelled.
     */
    protected abstract void work() throws Exception;

    public void cancel()
    {
        _cancelled = true;
    }

    public boolean isCancelled()
    {
        return _cancelled;
    }

    public String getId()
    {
        return _id;
    }

    public boolean isStateChanging()
    {
        return _isStateChanging;
    }

    public void provideKey(ModificationKey modificationKey)
    {
        _modificationKey = modificationKey;
    }

    protected ModificationKey getModificationKey()
    {
        return _modificationKey;
    }

    /**
     * The failure that ended the work, or null.
     */
    public Throwable getThrowable()
    {
        return _throwable;
    }

    public T getProgress()
    {
        return _progress;
    }

    protected void setProgress(T progress)
    {
        _progress = progress;
    }

    public Signal<Operation<T>> getWorkDoneSignal()
    {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getRemovedSignal()
    {
        return _removedSignal;
    }
}
