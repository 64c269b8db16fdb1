// Stand-in for the packaging inventory library: one version of the inventory metadata and its views.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.DistroKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A committed version of the inventory metadata; {@link Editing} is the version being edited. Committed versions
 * are never changed: an editing version works on its own deep copy of the data.
 */
class InventoryVersion implements IInventoryVersion {

    /**
     * The metadata of one version, as stored in its version file.
     */
    static final class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        /** The number of the version this one was made from; null when none. */
        @Nullable
        Integer parent;
        @Nullable
        String productsHome;
        final ArrayList<InstalledProduct> products = new ArrayList<>();
        final ArrayList<InstalledInstallerComponent> installers = new ArrayList<>();

        synchronized byte[] toBytes() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            } catch (IOException e) {
                throw new InventoryException("Cannot serialize the inventory metadata", e);
            }
            return bytes.toByteArray();
        }

        static Data fromBytes(byte[] bytes) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                return (Data) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                throw new InventoryException("Cannot read the inventory metadata", e);
            }
        }

        Data copy() {
            return fromBytes(toBytes());
        }
    }

    /** The version number; -1 for an editing version. */
    final int number;
    final Data data;
    private final Meta meta = new Meta();

    InventoryVersion(int number, Data data) {
        this.number = number;
        this.data = data;
    }

    @Override
    public IInventoryMeta getMetadata() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("Interrupted while reading the inventory metadata");
        }
        return meta;
    }

    /**
     * Names are recorded in one language only, so the language makes no difference.
     */
    @Override
    public IInventoryMeta getMetadata(String language) throws InterruptedException {
        return getMetadata();
    }

    @Override
    public IInventoryMeta getMetadataUninterruptibly() {
        return meta;
    }

    @Override
    public IInventoryMeta getMetadataUninterruptibly(String language) {
        return meta;
    }

    // One version file holds everything, so there is nothing to load separately.

    @Override
    public void loadComponentSnapshotsUninterruptibly() {
    }

    @Override
    public void loadComponentAttributesUninterruptibly() {
    }

    @Override
    public void loadProductSnapshotsUninterruptibly() {
    }

    @Override
    public String toString() {
        return number < 0 ? "editing inventory version" : "inventory version " + number;
    }

    /**
     * The read view of this version's data. Streams and collections are snapshots taken under the data's lock.
     */
    private final class Meta implements IInventoryMeta {

        @Override
        public IInventoryVersion getVersion() {
            return InventoryVersion.this;
        }

        @Nullable
        @Override
        public Path getProductsHome() {
            synchronized (data) {
                return data.productsHome == null ? null : Paths.get(data.productsHome);
            }
        }

        @Override
        public Optional<IInstallerComponent> getInstallerComponent(Architecture architecture) {
            synchronized (data) {
                return data.installers.stream().filter(i -> i.getArch() == architecture).findFirst().map(i -> i);
            }
        }

        @Override
        public boolean componentExists(ComponentKey key) {
            return componentsStream().anyMatch(c -> c.getKey().equals(key));
        }

        @Override
        public Stream<IComponent> componentsStream() {
            synchronized (data) {
                List<IComponent> components = new ArrayList<>();
                data.products.forEach(p -> components.addAll(p.components()));
                return components.stream();
            }
        }

        @Override
        public Stream<IProduct> productsStream() {
            synchronized (data) {
                return List.<IProduct>copyOf(data.products).stream();
            }
        }

        @Override
        public Collection<IDistro> getDistros() {
            Map<DistroKey, List<IProduct>> byDistro = new LinkedHashMap<>();
            synchronized (data) {
                data.products.forEach(p -> byDistro.computeIfAbsent(p.getDistroKey(), k -> new ArrayList<>()).add(p));
            }
            List<IDistro> distros = new ArrayList<>();
            byDistro.forEach((key, products) -> distros.add(new Distro(key, List.copyOf(products))));
            return distros;
        }
    }

    /**
     * The products recorded from one distribution.
     */
    private record Distro(DistroKey key, Collection<IProduct> products) implements IDistro {

        @Override
        public DistroKey getKey() {
            return key;
        }

        @Override
        public Collection<IProduct> getProducts() {
            return products;
        }
    }

    /**
     * The version being edited. Once committed or dropped it can still be read but no longer changed.
     */
    static final class Editing extends InventoryVersion implements IMutableInventoryVersion {

        private final IMutableInventoryMeta mutableMeta = new MutableMeta();
        private volatile boolean closed;

        Editing(Data data) {
            super(-1, data);
        }

        void close() {
            closed = true;
        }

        @Override
        public IMutableInventoryMeta getMutableMetadata() {
            return mutableMeta;
        }

        private final class MutableMeta implements IMutableInventoryMeta {

            @Override
            public IInventoryMeta view() {
                return getMetadataUninterruptibly();
            }

            @Override
            public void setProductsHome(@Nullable Path productsHome) {
                synchronized (checkOpen()) {
                    data.productsHome = productsHome == null ? null : productsHome.toString();
                }
            }

            @Override
            public void addProduct(InstalledProduct product) {
                Preconditions.checkArgument(product != null, "product must not be null");
                synchronized (checkOpen()) {
                    int index = indexOf(product.getKey());
                    if (index < 0) {
                        data.products.add(product.withComponents(product.components()));
                    } else {
                        data.products.set(index, product.withComponents(data.products.get(index).components()));
                    }
                }
            }

            @Override
            public boolean removeProduct(ProductKey key) {
                synchronized (checkOpen()) {
                    return data.products.removeIf(p -> p.getKey().equals(key));
                }
            }

            @Override
            public void addComponent(InstalledComponent component) {
                Preconditions.checkArgument(component != null, "component must not be null");
                synchronized (checkOpen()) {
                    int index = indexOf(component.getProductKey());
                    Preconditions.checkState(index >= 0, "The product %s of the component %s is not recorded",
                            component.getProductKey(), component.getKey());
                    data.products.get(index).putComponent(component);
                }
            }

            @Override
            public boolean removeComponent(ComponentKey key) {
                synchronized (checkOpen()) {
                    boolean removed = false;
                    for (InstalledProduct product : data.products) {
                        removed |= product.removeComponent(key);
                    }
                    return removed;
                }
            }

            @Override
            public void setInstallerComponent(InstalledInstallerComponent installer) {
                Preconditions.checkArgument(installer != null, "installer must not be null");
                synchronized (checkOpen()) {
                    data.installers.removeIf(i -> i.getArch() == installer.getArch());
                    data.installers.add(installer);
                }
            }

            @Override
            public boolean removeInstallerComponent(ComponentKey key) {
                synchronized (checkOpen()) {
                    return data.installers.removeIf(i -> i.getKey().equals(key));
                }
            }

            private Data checkOpen() {
                Preconditions.checkState(!closed, "The editing inventory version was committed or dropped");
                return data;
            }

            private int indexOf(ProductKey key) {
                for (int i = 0; i < data.products.size(); i++) {
                    if (data.products.get(i).getKey().equals(key)) {
                        return i;
                    }
                }
                return -1;
            }
        }
    }
}
