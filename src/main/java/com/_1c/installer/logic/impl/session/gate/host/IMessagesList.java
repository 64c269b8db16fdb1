/*
 * Declares the localized texts for products home errors; the shared Messages instance made by
 * LocalizableFactory implements the methods, and each method fills the placeholders of its default
 * string with its arguments.
 */
package com._1c.installer.logic.impl.session.gate.host;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

/**
 * Localized messages of the host gate.
 */
@Localizable
public interface IMessagesList {

    /**
     * Инстанс с методами для получения сообщений.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Products home \"{0}\" is not an absolute path.")
    String productsHomeNotAbsolute(Path productsHome);

    @DefaultString("Products home \"{0}\" is not a directory.")
    String productsHomeNotDirectory(Path productsHome);

    /**
     * {0} takes the products home and {1} the existing ancestor whose writability was checked.
     */
    @DefaultString("Products home \"{0}\" cannot be written: \"{1}\" is not writable.")
    String productsHomeNotWritable(Path productsHome, Path existingAncestor);
}
