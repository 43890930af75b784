package com.callazo.purchasing;

/**
 * Plain stand-in for the device's app store: this build has no store connection, so every
 * purchase it answers is unpaid. A paid PurchaseResponse can only be built inside this package.
 */
public class PurchasingService
{
    public static class PurchaseResponse
    {
        private final String _productId;
        private final boolean _isPaid;

        PurchaseResponse(String productId, boolean isPaid)
        {
            _productId = productId;
            _isPaid = isPaid;
        }

        public String getProductId()
        {
            return _productId;
        }

        public boolean isPaid()
        {
            return _isPaid;
        }
    }

    PurchasingService()
    {
    }

    public PurchaseResponse purchase(String productId)
    {
        return new PurchaseResponse(productId, false);
    }
}
