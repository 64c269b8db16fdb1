// Stand-in for the installer's distribution service: reads a distribution folder (distro.yaml and its payloads).
package com._1c.installer.distro.service;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.bytesize.ByteSizeUnit;
import com._1c.chassis.gears.frequency.Frequency;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.component.ComponentService;
import com._1c.installer.model.distro.component.DeploymentInfo;
import com._1c.installer.model.distro.component.DistroInclusionType;
import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.distro.DistroInfo;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.installer.model.distro.product.MinimalHardwareRequirements;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.DistroKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads the distribution in a folder from its descriptor {@code distro.yaml} and the payloads {@link DistroLayout}
 * places. The descriptor (lists default to empty, booleans to false; quote versions such as "1.10"):
 * <pre>
 * id: sample                  # distribution id, required
 * version: 1.0.0              # required
 * installer:                  # required: the installer's own component
 *   id: 1c-enterprise-installer
 *   version: 1.0.0
 *   arch: x86_64              # x86 | x86_64 | aarch64 | anyarch
 *   package: unpacked         # packed | unpacked (default unpacked)
 *   files / shortcuts / uriSchemes / macosApplications / paths: as for components
 * products:
 *   - id: demo
 *     version: 1.0.0
 *     arch: x86_64
 *     name: Demo product      # default: the id
 *     installerVersion: 1.0.0 # least installer version (default 0)
 *     ownSize: 0              # bytes of the product's own files (default: their payload sizes summed)
 *     hardware: {memoryMB: 512, frequencyMHz: 1000, cores: 1}      # each optional
 *     files: [{path: /readme.txt, executable: false, modifiable: false, sha1: ...}]   # the product's own files
 *     shortcuts: [{knownFolder: Desktop, path: "Demo/#{product.version}", target: readme.txt}]
 *     uriSchemes: [{protocol: demo, command: bin/app}]
 *     macosApplications: [{path: Demo.app}]
 *     components:
 *       - id: server
 *         version: 1.0.0
 *         arch: x86_64        # default: the product's
 *         name: Server        # default: the id
 *         size: 1024          # bytes (default: the payload sizes of its files summed)
 *         package: packed     # packed | unpacked (default unpacked)
 *         inclusion: versioned  # singleton | versioned (default versioned)
 *         required: false
 *         dependencies: [client]  # component ids
 *         files: [{path: /bin/server, executable: true, modifiable: false, sha1: ...}]
 *         shortcuts / uriSchemes / macosApplications: as for products
 *         ringModules: [server-admin]
 *         paths: [bin]        # PATH folders, relative to the component folder
 *         chassisApp:
 *           hostAndPortPath: server.http   # optional
 *           services: [{name: demo-server, executable: bin/server, javaOpts: "-Xmx256m", description: Demo server,
 *                       stopped: false, useDefaultUser: true}]
 * </pre>
 * An omitted {@code sha1} is computed (lower-case hex) from the payload file: "data/&lt;path&gt;" in the component's
 * jar (packed) or folder (unpacked), or in the product's folder for its own files. Every listed file must be in its
 * payload.
 */
public class DistroDataService implements IDistroDataService {

    /** The descriptor's file name in a distribution folder. */
    public static final String DESCRIPTOR = "distro.yaml";

    private static final Logger logger = LoggerFactory.getLogger(DistroDataService.class);

    private volatile Opened opened;

    @Override
    public synchronized void open(@Nullable Path dir) throws IOException {
        opened = null;
        if (dir == null) {
            logger.debug("Distribution forgotten");
            return;
        }
        Path descriptor = dir.resolve(DESCRIPTOR);
        if (!Files.isDirectory(dir)) {
            throw new IOException("Distribution folder does not exist: " + dir);
        }
        if (!Files.isRegularFile(descriptor)) {
            throw new IOException("No " + DESCRIPTOR + " in the distribution folder " + dir);
        }
        Object root;
        try (Reader reader = Files.newBufferedReader(descriptor)) {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        } catch (YAMLException e) {
            throw new IOException("Unreadable " + descriptor + ": " + e.getMessage(), e);
        }
        DistroInfo info;
        try {
            info = distro(dir, Node.of(root, DESCRIPTOR));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid " + descriptor + ": " + e.getMessage(), e);
        }
        opened = new Opened(dir, info);
        logger.info("Opened distribution {} in {}", info.getKey(), dir);
    }

    @Override
    public boolean isDistroExists() {
        return opened != null;
    }

    @Override
    public DistroInfo getDistroInfo() {
        return current().info();
    }

    @Override
    public Path getDarPath() {
        return current().dir();
    }

    @Override
    public Set<ProductKey> findAbsentProducts(Set<ProductKey> keys) {
        Preconditions.checkArgument(keys != null, "keys must not be null");
        return keys.stream().filter(k -> findProduct(k).isEmpty()).collect(Collectors.toSet());
    }

    @Override
    public DistroProductInfo getProduct(ProductKey key) {
        return findProduct(key).orElseThrow(() -> new IllegalArgumentException("No product " + key + " in the distribution"));
    }

    @Override
    public Optional<DistroProductInfo> findProduct(ProductKey key) {
        Preconditions.checkArgument(key != null, "key must not be null");
        return products().stream().filter(p -> p.getKey().equals(key)).findFirst();
    }

    @Override
    public Set<DistroProductInfo> findDistroProductInfos(String id, String version, String arch) {
        Preconditions.checkArgument(id != null && arch != null, "id and arch must not be null");
        SemanticVersion wanted = SemanticVersion.parse(version);
        return products().stream()
                .filter(p -> p.getKey().getId().equals(id) && p.getKey().getVersion().equals(wanted))
                .filter(p -> p.getKey().getArchitecture().getName().equalsIgnoreCase(arch)
                        || p.getKey().getArchitecture().name().equalsIgnoreCase(arch))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Set<DistroComponentInfo> findDistroComponentInfos(ProductKey productKey, String componentId, String version) {
        Preconditions.checkArgument(componentId != null, "componentId must not be null");
        SemanticVersion wanted = SemanticVersion.parse(version);
        return findProduct(productKey).stream().flatMap(p -> p.getComponents().stream())
                .filter(c -> c.getComponentKey().getId().equals(componentId)
                        && c.getComponentKey().getVersion().equals(wanted))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Iterable<JarEntry> dataStream(JarFile archive) {
        Preconditions.checkArgument(archive != null, "archive must not be null");
        return archive.stream().filter(e -> e.getName().startsWith("data/")).collect(Collectors.toList());
    }

    private Opened current() {
        Opened current = opened;
        Preconditions.checkState(current != null, "No distribution is open");
        return current;
    }

    private List<DistroProductInfo> products() {
        Opened current = opened;
        return current == null ? List.of() : current.info().getProducts();
    }

    private static DistroInfo distro(Path dir, Node n) throws IOException {
        DistroKey key = new DistroKey(n.str("id"), SemanticVersion.parse(n.str("version")));
        InstallerComponent installer = installer(dir, n.node("installer", true));
        List<DistroProductInfo> products = new ArrayList<>();
        Set<ProductKey> seen = new HashSet<>();
        for (Node p : n.nodes("products")) {
            DistroProductInfo product = product(dir, p);
            Preconditions.checkArgument(seen.add(product.getKey()), "duplicate product %s", product.getKey());
            products.add(product);
        }
        return new DistroInfo(key, installer, products);
    }

    private static InstallerComponent installer(Path dir, Node n) throws IOException {
        ComponentKey key = new ComponentKey(n.str("id"), SemanticVersion.parse(n.str("version")),
                Architecture.fromName(n.str("arch")));
        PackageType packageType = n.enumValue("package", PackageType.class, PackageType.UNPACKED);
        try (Payload payload = Payload.of(dir, key, packageType)) {
            return new InstallerComponent(key, packageType, payload.files(n), shortcuts(n), uriSchemes(n),
                    macosApplications(n), n.strings("paths"));
        }
    }

    private static DistroProductInfo product(Path dir, Node n) throws IOException {
        ProductKey key = new ProductKey(n.str("id"), SemanticVersion.parse(n.str("version")),
                Architecture.fromName(n.str("arch")));
        List<FileInfo> files;
        ByteSize ownSize;
        try (Payload payload = new Payload(DistroLayout.getUnpackedProductDirLocation(dir, key), false)) {
            files = payload.files(n);
            ownSize = payload.size(n, "ownSize");
        }
        List<DistroComponentInfo> components = new ArrayList<>();
        Set<ComponentKey> seen = new HashSet<>();
        for (Node c : n.nodes("components")) {
            DistroComponentInfo component = component(dir, c, key.getArchitecture());
            Preconditions.checkArgument(seen.add(component.getComponentKey()), "duplicate component %s in %s",
                    component.getComponentKey(), key);
            components.add(component);
        }
        Node hw = n.node("hardware", false);
        MinimalHardwareRequirements hardware = hw == null ? new MinimalHardwareRequirements(null, null, null)
                : new MinimalHardwareRequirements(
                        hw.number("memoryMB", mb -> ByteSize.from(BigInteger.valueOf(mb), ByteSizeUnit.MB)),
                        hw.number("frequencyMHz", Frequency::ofMegahertz), hw.number("cores", Math::toIntExact));
        return new DistroProductInfo(key, n.str("name", key.getId()),
                SemanticVersion.parse(n.str("installerVersion", "0")), files, ownSize, hardware, components,
                shortcuts(n), uriSchemes(n), macosApplications(n));
    }

    private static DistroComponentInfo component(Path dir, Node n, Architecture productArch) throws IOException {
        String arch = n.str("arch", null);
        ComponentKey key = new ComponentKey(n.str("id"), SemanticVersion.parse(n.str("version")),
                arch == null ? productArch : Architecture.fromName(arch));
        PackageType packageType = n.enumValue("package", PackageType.class, PackageType.UNPACKED);
        List<FileInfo> files;
        ByteSize size;
        try (Payload payload = Payload.of(dir, key, packageType)) {
            files = payload.files(n);
            size = payload.size(n, "size");
        }
        Node chassis = n.node("chassisApp", false);
        return new DistroComponentInfo(key, n.str("name", key.getId()), size, packageType,
                n.enumValue("inclusion", DistroInclusionType.class, DistroInclusionType.VERSIONED), n.bool("required"),
                new LinkedHashSet<>(n.strings("dependencies")), files, shortcuts(n), uriSchemes(n),
                macosApplications(n), n.strings("ringModules"), n.strings("paths"),
                chassis == null ? null : chassisApp(chassis));
    }

    private static ComponentChassisApp chassisApp(Node n) {
        List<ComponentService> services = n.list("services", s -> new ComponentService(s.str("name"),
                s.str("executable"), s.str("javaOpts", ""), s.str("description", ""), s.bool("stopped"),
                s.bool("useDefaultUser")));
        String hostAndPortPath = n.str("hostAndPortPath", null);
        return new ComponentChassisApp(services, hostAndPortPath == null ? null : new DeploymentInfo(hostAndPortPath));
    }

    private static List<ShortcutInfo> shortcuts(Node n) {
        return n.list("shortcuts", s -> new ShortcutInfo(s.str("knownFolder"), s.str("path"), s.str("target")));
    }

    private static List<UriSchemeInfo> uriSchemes(Node n) {
        return n.list("uriSchemes", s -> new UriSchemeInfo(s.str("protocol"), s.str("command")));
    }

    private static List<MacosApplicationInfo> macosApplications(Node n) {
        return n.list("macosApplications", s -> new MacosApplicationInfo(s.str("path")));
    }

    private record Opened(Path dir, DistroInfo info) {
    }

    /**
     * A payload (a jar with entries under "data/" or a folder with a "data" subfolder) the listed files are read
     * from; it sums their sizes. The jar is opened on the first file.
     */
    private static final class Payload implements Closeable {
        private final Path location;
        private final boolean packed;
        private JarFile jar;
        private long size;

        private Payload(Path location, boolean packed) {
            this.location = location;
            this.packed = packed;
        }

        static Payload of(Path dir, ComponentKey key, PackageType packageType) {
            return packageType == PackageType.PACKED
                    ? new Payload(DistroLayout.getComponentArchiveLocation(dir, key), true)
                    : new Payload(DistroLayout.getUnpackedComponentDirLocation(dir, key), false);
        }

        List<FileInfo> files(Node owner) throws IOException {
            List<FileInfo> files = new ArrayList<>();
            for (Node f : owner.nodes("files")) {
                String path = f.str("path");
                String sha1 = f.str("sha1", null);
                try (InputStream in = read(path)) {
                    sha1 = sha1 != null ? sha1 : sha1(in);
                }
                files.add(new FileInfo(path, f.bool("executable"), f.bool("modifiable"), sha1.toLowerCase(Locale.ROOT)));
            }
            return files;
        }

        /** The owner's size in bytes under the key, or the summed sizes of the files read so far. */
        ByteSize size(Node owner, String key) {
            Long given = owner.number(key, Function.identity());
            return ByteSize.ofBytes(given != null ? given : size);
        }

        /** Opens the payload file of a manifest path, adding its size to the sum. */
        private InputStream read(String path) throws IOException {
            if (!packed) {
                Path file = location.resolve("data").resolve(ManifestPaths.toRelativePath(path));
                if (!Files.isRegularFile(file)) {
                    throw new IOException("No payload file " + file);
                }
                size += Files.size(file);
                return Files.newInputStream(file);
            }
            if (jar == null) {
                if (!Files.isRegularFile(location)) {
                    throw new IOException("No payload archive " + location + " for " + path);
                }
                jar = new JarFile(location.toFile());
            }
            String entryName = "data/" + (path.startsWith("/") ? path.substring(1) : path);
            JarEntry entry = jar.getJarEntry(entryName);
            if (entry == null || entry.isDirectory()) {
                throw new IOException("No entry " + entryName + " in " + location);
            }
            size += Math.max(0, entry.getSize());
            return jar.getInputStream(entry);
        }

        private static String sha1(InputStream in) throws IOException {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                in.transferTo(new DigestOutputStream(OutputStream.nullOutputStream(), digest));
                return HexFormat.of().formatHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() throws IOException {
            if (jar != null) {
                jar.close();
            }
        }
    }

    /** A mapping of the descriptor, with typed reads that throw IllegalArgumentException naming where they failed. */
    private record Node(Map<?, ?> map, String where) {

        static Node of(@Nullable Object value, String where) {
            Preconditions.checkArgument(value instanceof Map, "%s must be a mapping", where);
            return new Node((Map<?, ?>) value, where);
        }

        String str(String key) {
            String value = str(key, null);
            Preconditions.checkArgument(value != null, "missing '%s' in %s", key, where);
            return value;
        }

        @Nullable
        String str(String key, @Nullable String defaultValue) {
            Object value = map.get(key);
            return value == null ? defaultValue : value.toString();
        }

        boolean bool(String key) {
            Object value = map.get(key);
            Preconditions.checkArgument(value == null || value instanceof Boolean, "%s.%s must be true or false",
                    where, key);
            return Boolean.TRUE.equals(value);
        }

        /** The whole number under the key converted, or null when absent. */
        @Nullable
        <T> T number(String key, Function<Long, T> converter) {
            Object value = map.get(key);
            if (value == null) {
                return null;
            }
            try {
                long number = new BigDecimal(value.toString()).longValueExact();
                Preconditions.checkArgument(number >= 0, "negative");
                return converter.apply(number);
            } catch (IllegalArgumentException | ArithmeticException e) {
                throw new IllegalArgumentException(where + "." + key + " must be a non-negative whole number: " + value, e);
            }
        }

        <E extends Enum<E>> E enumValue(String key, Class<E> type, E defaultValue) {
            String value = str(key, null);
            try {
                return value == null ? defaultValue : Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(where + "." + key + " has an unknown value: " + value, e);
            }
        }

        @Nullable
        Node node(String key, boolean required) {
            Object value = map.get(key);
            Preconditions.checkArgument(value != null || !required, "missing '%s' in %s", key, where);
            return value == null ? null : of(value, where + "." + key);
        }

        /** The mappings listed under the key. */
        List<Node> nodes(String key) {
            List<?> items = items(key);
            return IntStream.range(0, items.size()).mapToObj(i -> of(items.get(i), where + "." + key + "[" + i + "]"))
                    .collect(Collectors.toList());
        }

        <T> List<T> list(String key, Function<Node, T> converter) {
            return nodes(key).stream().map(converter).collect(Collectors.toList());
        }

        List<String> strings(String key) {
            return items(key).stream().map(String::valueOf).collect(Collectors.toList());
        }

        private List<?> items(String key) {
            Object value = map.get(key);
            Preconditions.checkArgument(value == null || value instanceof List, "%s.%s must be a list", where, key);
            return value == null ? List.of() : (List<?>) value;
        }
    }
}
