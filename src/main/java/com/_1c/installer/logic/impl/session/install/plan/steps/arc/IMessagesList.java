package com._1c.installer.logic.impl.session.install.plan.steps.arc;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

/**
 * Localized messages of the extraction of payload files.
 */
@Localizable
public interface IMessagesList {

    /**
     * Инстанс с методами для получения сообщений.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("File \"{0}\" created.")
    String fileCreated(Path file);
}
