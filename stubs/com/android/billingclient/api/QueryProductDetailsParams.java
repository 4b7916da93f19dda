// Stand-in for the Play Billing library: see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final String type;
    final List<String> ids = new ArrayList<>();

    /** One query asks for products of one type, as the client requires. */
    private QueryProductDetailsParams(List<Product> products) {
        // Takes the first product's type without checking the rest and allows an empty list; Play
        // Billing's build throws on mixed types or an empty list.
        type = products.isEmpty() ? null : products.get(0).type;
        for (Product p : products)
            ids.add(p.id);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        final String id;
        final String type;

        private Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id;
            private String type;

            public Builder setProductId(String id) {
                this.id = id;
                return this;
            }

            public Builder setProductType(String type) {
                this.type = type;
                return this;
            }

            public Product build() {
                return new Product(id, type);
            }
        }
    }
}
