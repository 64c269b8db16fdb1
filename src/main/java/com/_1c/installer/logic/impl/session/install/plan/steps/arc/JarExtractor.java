/*
 * Copies selected data files into a target directory, either from the entries of an opened archive
 * or by walking a directory that holds its unpacked contents. Both public methods map each source
 * path to a manifest-style key by dropping its first path segment. They keep only sources whose
 * key is in dataPaths and pass each stream pair to copyFile. copyFile copies in one-megabyte
 * chunks, reports whole megabytes times mbWeight to the optional ProgressTracker, and pauses on an
 * optional suspension request. Thread interruption stops the work: a partly written target is
 * deleted and the interrupt flag stays set, so the callers stop at their next file.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.arc;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Общие функции для извлечения/копирования файлов данных .arc / .ar в процессе установки.
 */
public class JarExtractor {
    /**
     * Size of the copy buffer and the unit of progress: 1024 * 1024 = 1048576 bytes.
     */
    private static final int BYTE_IN_MEGABYTE = 1024 * 1024;
    
    /** Логгер для JarExtractor */
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Supplies the archive entries iterated by extractDataFiles; it is set by injection, so
     * extractDataFiles needs an injected instance.
     */
    @Inject
    private IDistroDataService distroDataService;
    
    /**
     * Removes one leading slash, so "/bin/app.dll" becomes "bin/app.dll", the same form
     * zipPathToManifestPath gives for "data/bin/app.dll"; only one slash is removed, and an empty
     * string makes charAt(0) throw.
     */
    public static @Nonnull String dataPath(String manifestPath) {
        // убираем ведущий слэш
        if (manifestPath.charAt(0) == '/')
            return manifestPath.substring(1);
        
        return manifestPath;
    }
    
    /**
     * Извлечение указанных файлов из .arc / .ar
     * @param mbWeight при указании progressTracker: вес 1 МБайта для расчёта прогресса копирования/извлечения
     * @param progressTracker для отслеживания процесса копирования/извлечения
     * @return вес скопированных/извлечённых файлов
     */
    public double extractDataFiles(JarFile ar, Collection<String> dataPaths, Path targetDir,
                                           @Nullable BigDecimal mbWeight, @Nullable ProgressTracker progressTracker,
                                           @Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
    {
        
        Preconditions.checkArgument(ar != null, "ar must not be null"); //$NON-NLS-1$
        Preconditions.checkArgument(targetDir != null, "targetDir must not be null"); //$NON-NLS-1$
        
        // Sum of the weights returned by copyFile for each copied entry; it stays zero when
        // progress is not tracked.
        BigDecimal trackedWeight = BigDecimal.ZERO;
        
        try {
            // создаём целевой каталог сразу
            Files.createDirectories(targetDir);
            
            // Entries come in the order dataStream yields them; the interrupt check before each
            // one ends the loop once copyFile has restored the interrupt flag.
            for (JarEntry je : distroDataService.dataStream(ar)) {
                if (Thread.currentThread().isInterrupted()) {
                    logger.debug("Data files extraction was interrupted"); // Извлечение файлов данных было прервано
                    break;
                }
                
                // Entry names keep their first segment here, so "data/bin/app.dll" is looked up as
                // "bin/app.dll"; directory entries are skipped because the folders are created
                // from each file's parent.
                if (!dataPaths.contains(zipPathToManifestPath(je.getName())) || je.isDirectory())
                    continue;
                
                // Drops the same first segment and switches to the platform separator, so on
                // Windows that entry is written to targetDir\bin\app.dll.
                String destination = zipPathToRelativePath(je.getName());
                Path targetFile = targetDir.resolve(destination).toAbsolutePath();
                
                // Parent folders must exist before newOutputStream, which creates the file or
                // truncates an existing one.
                Files.createDirectories(targetFile.getParent());
                
                try (InputStream input = ar.getInputStream(je); 
                        OutputStream output = Files.newOutputStream(targetFile))
                {
                    BigDecimal fileWeight = copyFile(input, output, targetFile,
                            mbWeight, progressTracker, installationSuspensionRoutine,
                            "Data files extraction was interrupted" // Извлечение файлов данных было прервано
                    );
                    trackedWeight = trackedWeight.add(fileWeight);
                }
            }
        }
        catch (IOException ex) {
            // I/O failures other than the interrupt-related ones handled in copyFile leave as
            // UncheckedIOException; files already written stay in place.
            throw new UncheckedIOException(ex);
        }
        
        return trackedWeight.doubleValue();
    }
    
    /**
     * Копирование указанных файлов из распакованного .arc / .ar
     * @param mbWeight при указании progressTracker: вес 1 МБайта для расчёта прогресса копирования/извлечения
     * @param progressTracker для отслеживания процесса копирования/извлечения
     * @return вес скопированных/извлечённых файлов
     */
    public double copyUnpackedJarDataFiles(Path srcDir, Collection<String> dataPaths, Path targetDir,
                                           @Nullable BigDecimal mbWeight, @Nullable ProgressTracker progressTracker,
                                           @Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
    {
        Preconditions.checkArgument(srcDir != null, "srcDir must not be null"); //$NON-NLS-1$
        Preconditions.checkArgument(targetDir != null, "targetDir must not be null"); //$NON-NLS-1$
        
        // A one-element array lets the anonymous visitor add to the sum while the local reference
        // stays effectively final.
        final BigDecimal[] trackedWeight = new BigDecimal[] { BigDecimal.ZERO };
        
        try {
            // создаём целевой каталог сразу
            Files.createDirectories(targetDir);
            
            // Only visitFile calls copy, so directories are never matched against dataPaths; their
            // folders come from each file's parent.
            Files.walkFileTree(srcDir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    return copy(file);
                }
                
                private FileVisitResult copy(Path file) throws IOException {
                    // TERMINATE ends the whole walk, not just this file, once the thread is
                    // interrupted, including when copyFile set the flag on the previous file.
                    if (Thread.currentThread().isInterrupted()) {
                        logger.debug("Data files copying was interrupted"); // Копирование файлов данных было прервано
                        return FileVisitResult.TERMINATE;
                    }
                    
                    // A file at data/bin/app.dll under srcDir gives the key "bin/app.dll", the
                    // same key extractDataFiles builds from the entry name; Windows backslashes
                    // are converted first.
                    Path relativePath = srcDir.relativize(file);
                    if (!dataPaths.contains(zipPathToManifestPath(relativePath.toString())))
                        return FileVisitResult.CONTINUE;
                    
                    String destination = zipPathToRelativePath(relativePath.toString());
                    Path targetFile = targetDir.resolve(destination).toAbsolutePath();
                    
                    Files.createDirectories(targetFile.getParent());
                    
                    try (InputStream input = Files.newInputStream(file); 
                            OutputStream output = Files.newOutputStream(targetFile))
                    {
                        BigDecimal fileWeight = copyFile(input, output, targetFile,
                                mbWeight, progressTracker,
                                installationSuspensionRoutine,
                                "Data files copying was interrupted" // Копирование файлов данных было прервано
                        );
                        trackedWeight[0] = trackedWeight[0].add(fileWeight);
                    }
                    
                    return FileVisitResult.CONTINUE;
                }
            });
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        
        return trackedWeight[0].doubleValue();
    }
    
    /**
     * Копирование потока в целевой файл
     * @param mbWeight при указании progressTracker: вес 1 МБайта для расчёта прогресса копирования/извлечения
     * @param progressTracker для отслеживания процесса копирования/извлечения
     * @return вес скопированного/извлечённого файла
     */
    private BigDecimal copyFile(InputStream input, OutputStream output, Path targetFile,
                                @Nullable BigDecimal mbWeight, @Nullable ProgressTracker progressTracker,
                                @Nullable InstallationSuspensionRoutine installationSuspensionRoutine,
                                String interruptedLogMessage)
            throws IOException
    {
        
        try {
            logger.trace("Copying file {}", targetFile);
            
            BigDecimal trackedWeight = BigDecimal.ZERO;
            
            // trackingBytesCount holds bytes copied but not yet turned into reported progress.
            int n, trackingBytesCount = 0;
            byte[] buf = new byte[BYTE_IN_MEGABYTE];
            // Loops until read returns -1 or 0; each pass copies at most one megabyte.
            while ((n = input.read(buf)) > 0) {
                // Checked after the read and before the write, so the chunk just read is dropped
                // and the partial target is removed.
                if (Thread.currentThread().isInterrupted()) {
                    logger.debug(interruptedLogMessage);
                    Files.deleteIfExists(targetFile);
                    break;
                }
                
                output.write(buf, 0, n);
                
                // Progress counts only when a tracker and a positive mbWeight are both given;
                // otherwise the returned weight stays zero.
                if (progressTracker != null && mbWeight != null
                        && mbWeight.compareTo(BigDecimal.ZERO) > 0)
                {
                    trackingBytesCount += n;
                    // Reports whole megabytes and keeps the rest: after two full 1048576-byte
                    // reads the count 2097152 exceeds the limit, 2 × mbWeight is reported and the
                    // count drops to 0. A count of exactly 1048576 waits for the next read.
                    if (trackingBytesCount > BYTE_IN_MEGABYTE) {
                        BigDecimal weight = mbWeight.multiply(BigDecimal.valueOf(trackingBytesCount / BYTE_IN_MEGABYTE));
                        progressTracker.addProgressWeight(weight.doubleValue());
                        trackingBytesCount %= BYTE_IN_MEGABYTE;
                        
                        trackedWeight = trackedWeight.add(weight);
                    }
                }
                
                // Checked after each chunk; the tracker is suspended for the wait and resumed
                // whether the wait ends normally or by interruption.
                if (installationSuspensionRoutine != null && installationSuspensionRoutine.isSuspensionRequested()) {
                    if (progressTracker != null)
                        progressTracker.suspend();
                    
                    try {
                        installationSuspensionRoutine.suspendIfRequested();
                        // получен сигнал к возобновлению
                        if (progressTracker != null)
                            progressTracker.resume();
                    }
                    catch (InterruptedException interruptedException) {
                        if (progressTracker != null)
                            progressTracker.resume();
                        
                        // Restoring the flag lets the callers' interrupt checks skip the remaining
                        // files.
                        Thread.currentThread().interrupt(); // Сохраняем статус прерывания Thread
                        
                        Files.deleteIfExists(targetFile);
                        break;
                    }
                }
            }
            
            logger.info(IMessagesList.Messages.fileCreated(targetFile));
            
            return trackedWeight;
        }
        catch (InterruptedIOException | ClosedByInterruptException ex) {
            // Копирование/извлечение было прервано
            logger.debug("{} : {}", interruptedLogMessage, ex.getMessage());
            // Interruption surfacing as an I/O exception is handled like the in-loop checks: the
            // target is deleted, the flag restored, and zero returned instead of the weight
            // counted so far.
            Files.deleteIfExists(targetFile);
            Thread.currentThread().interrupt(); // Сохраняем статус прерывания Thread
            return BigDecimal.ZERO;
        }
    }
    
    /**
     * Преобразует путь к файлу из Windows/Linux-path в path сепаратора текущей ОС,
     * убирает завершающие сепараторы и всё до первого сепаратора включительно
     */
    private static String zipPathToRelativePath(String path) {
        // Example on Windows: "data/bin/app.dll/" becomes "data\bin\app.dll", then "bin\app.dll";
        // a path with no separator gives indexOf -1 and is returned whole.
        char slash = File.separatorChar;
        char otherSlash = slash == '/' ? '\\' : '/';
        
        String p = path.replace(otherSlash, slash);
        p = trimSlashesFromRight(p, slash);
        
        return p.substring(p.indexOf(slash) + 1);
    }
    
    /**
     * Same mapping as zipPathToRelativePath but always with '/', producing the keys looked up in
     * dataPaths, e.g. "data\bin\app.dll" becomes "bin/app.dll".
     */
    private static String zipPathToManifestPath(String path) {
        char slash = '/';
        char otherSlash = '\\';
        
        String p = path.replace(otherSlash, slash);
        p = trimSlashesFromRight(p, slash);
        
        return p.substring(p.indexOf(slash) + 1);
    }
    
    /**
     * Removes every trailing separator: "a//" becomes "a", and a string of only separators becomes
     * empty.
     */
    private static String trimSlashesFromRight(String value, char slash) {
        int i = value.length() - 1;
        for (; i >= 0 && value.charAt(i) == slash; i--);
        
        return value.substring(0, i + 1);
    }
}
