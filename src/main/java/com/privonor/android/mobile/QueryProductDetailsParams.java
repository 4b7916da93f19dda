package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Parameters for querying {@link ProductDetails}.
 * Product list is a list of {@link Product} to be queried for with additional productType field for each item.
 * All items of the product list should have same productType, otherwise {@code IllegalArgumentException} is thrown.
 * Use {@link #newBuilder()} to build a {@link QueryProductDetailsParams} instance.
 */
public final class QueryProductDetailsParams {

    public final List<Product> productList;
    /**
     * Returns Product list.
     *
     * @return Product list.
     */
    @NonNull
    public List<Product> getProductList() {
        return productList;
    }

    /**
     * Returns Products type. Throws an exception if passed list is empty.
     *
     * @return Products type.
     */
    @NonNull
    public String getProductType() {
        // get(0) throws on an empty list. Builder.build rejects empty lists, but the public
        // constructor does not check.
        return productList.get(0).getProductType();
    }

    public final Object signatureLock = new Object();
    public volatile Signature signature;

    /**
     * Double-checked lazy init. The volatile field lets other threads see a fully built Signature.
     * It is computed once, so later changes to productList are not reflected.
     */
    Signature getSignature() {
        Signature temp = signature;
        if (temp == null) {
            synchronized (signatureLock) {
            if (signature == null) {
                // The key is the product type, ";" and ListUtils.reduceToString of the ids,
                // reduced with String.hashCode. An empty list gives 0.
                signature = new Signature(productList.stream()
                    .findFirst()
                    .map(p -> p.getProductType() + ";" + ListUtils.reduceToString(productList, Product::getProductId))
                    .map(String::hashCode)
                    .orElse(0));
            }
            return signature;
            }
        }
        return temp;
    }

    /**
     * Product object according to which ProductDetails will be queried.
     */
    public static final class Product {
        /**
         * Returns ID of the product.
         *
         * @return ID of the product.
         */
        @NonNull
        public String getProductId() {
            return productId;
        }

        /**
         * Returns Type of the product.
         *
         * @return Type of the product.
         */
        @NonNull
        public String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public final String productId;
        public final String productType;

        public Product(@NonNull String productId, @NonNull String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        @Override
        public int hashCode() {
            // The concatenation has no separator, so ("ab", "c") and ("a", "bc") hash the same.
            return (productId + productType).hashCode();
        }

        public static final class Builder {
            public String productId;
            public String productType;

            /**
             * ID of the product.
             *
             * <p>This is a mandatory field.</p>
             */
            @NonNull
            public Builder setProductId(@NonNull String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * Type of the product.
             *
             * <p>This is a mandatory field.</p>
             */
            @NonNull
            public Builder setProductType(@NonNull String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Returns an instance of the configured Product.
             *
             * @return an instance of the configured Product
             */
            @NonNull
            public  Product build() {
                if (this.productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (this.productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                // "first_party" products are always rejected by this builder.
                if (this.productType.equals("first_party")) {
                    throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
                }
                return new Product(this.productId, this.productType);
            }
        }
    }

    final static class Signature {
        public final int signature;
        public Signature(int s) {
            signature = s;
        }

        public int hashCode() {
            return signature;
        }

        @NonNull
        public String toString() {
            // Lowercase hex without padding: 255 gives "ff" and -1 gives "ffffffff".
            return String.format("%x", signature);
        }
    }

    /**
     * Builder for {@link QueryProductDetailsParams}.
     */
    public static final class Builder {
        public List<Product> productList;

        /**
         * Sets the Product list.
         */
        @NonNull
        public Builder setProductList(@NonNull List<Product> productList) {
            this.productList = productList;
            return this;
        }

        /**
         * Returns an instance of the configured {@link QueryProductDetailsParams}.
         */
        @NonNull
        public QueryProductDetailsParams build() {
            if (productList == null || productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            // The first product's type sets the expected type, and "play_pass_subs" items may sit
            // beside it. When the first item is "play_pass_subs", every item must be
            // "play_pass_subs".
            final String productType = productList.get(0).getProductType();
            if (productList.stream().anyMatch(
                    product -> {
                        final String pType = product.getProductType();
                        return !pType.equals("play_pass_subs") && !pType.equals(productType);
                    }
            )) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            // The list is stored as given.
            return new QueryProductDetailsParams(productList);
        }
    }

    /**
     * Returns a new Builder.
     *
     * @return a new Builder instance.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public QueryProductDetailsParams(@NonNull List<Product> productList) {
        this.productList = productList;
    }
}
