package com._1c.installer.logic.impl.installer;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

/**
 * Localized messages of the installed installers service.
 */
@Localizable
public interface IMessagesList {

    /**
     * Инстанс с методами для получения сообщений.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Cannot read the central inventory.")
    String cannotReadInventory();
}
