package com.callazo.model;

import com.callazo.MainApplication;
import com.callazo.persistence.PersistenceManager;
import com.callazo.persistence.Persistable;
import com.callazo.persistence.PostConstruct;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

/**
 * A subscription to a product, persisted with OrmLite (fields listed in res/raw/ormlite_config).
 * It is active while it has no end date.
 */
public class Subscription implements PostConstruct, Persistable
{
    private String _productId;
    private Date _startDate;
    private Date _endDate;

    /**
     * A subscription built with new has its signal from the start; a loaded one gets it in
     * postConstruct.
     */
    private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal = null;

    @Inject
    SignalFactory _signalFactory;

    /**
     * For OrmLite.
     */
    Subscription()
    {
    }

    public Subscription(String productId)
    {
        _productId = productId;
        _startDate = new Date();
        _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Subscription>>>();
    }

    public static Dao<Subscription, String> getDao() throws SQLException
    {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).createDao(Subscription.class);
    }

    @Override
    public void postConstruct()
    {
        _changedSignal = _signalFactory.createSignal();
    }

    /**
     * True for a loaded subscription until postConstruct ran.
     */
    @Override
    public boolean shouldPostConstruct()
    {
        return _changedSignal == null;
    }

    public void persist() throws SQLException
    {
        getDao().createOrUpdate(this);
    }

    public String getProductId()
    {
        return _productId;
    }

    public SubscriptionHashKey getHashKey()
    {
        return new SubscriptionHashKey(_productId);
    }

    public Date getEndDate()
    {
        return _endDate;
    }

    public void setEndDate(Date endDate)
    {
        Date oldValue = _endDate;
        _endDate = endDate;
        if (!Objects.equals(oldValue, endDate)) {
            _changedSignal.dispatch(PropertyChange.createList(this, "endDate", oldValue, endDate));
        }
    }

    public Signal<List<PropertyChange<Subscription>>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Identifies a subscription by its product id in the library's map.
     */
    public static class SubscriptionHashKey
    {
        private final String _productId;

        public SubscriptionHashKey(String productId)
        {
            _productId = productId;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof SubscriptionHashKey && Objects.equals(_productId, ((SubscriptionHashKey) o)._productId);
        }

        @Override
        public int hashCode()
        {
            return Objects.hashCode(_productId);
        }
    }
}
