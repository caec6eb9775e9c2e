package com.appstrakt.android.spencer.core.data.card;

import android.content.Context;

import co.galvania.android.core.components.ComponentModel;
import com.appstrakt.android.spencer.core.data.card.view.DbCard;
import com.appstrakt.android.spencer.core.utils.GsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;

/**
 * A card whose configuration T is kept as JSON and parsed back on demand. Written in Java so that
 * Kotlin callers can use both {@code getParsedConfig()} and {@code parsedConfig}.
 */
public abstract class SpencerTemplateCard<T> extends DbCard<T> implements KoinComponent {

    public SpencerTemplateCard() {
        super();
    }

    public SpencerTemplateCard(String cardType, T config) {
        this(cardType, GsonParser.getSingleton().GsonDataToString(config));
    }

    public SpencerTemplateCard(String cardType, String config) {
        super(cardType, config);
    }

    /**
     * The configuration as T, read from the concrete card's type argument; null when it does not
     * parse.
     */
    public T getParsedConfig() {
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return GsonParser.getSingleton().getGson().fromJson(getConfig(), type);
        } catch (Exception e) {
            return null;
        }
    }

    public abstract List<ComponentModel> createCardComponents(Context context, T model, int position);

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
