package co.galvania.android.core.sites;

import java.util.List;

import co.galvania.android.core.api.ApiUtils;
import co.galvania.android.core.api.ICoreService;
import co.galvania.android.core.api.data.DataList;
import co.galvania.android.core.sites.model.Site;
import io.reactivex.Observable;

/** The company's sites. Java, so that Kotlin callers can use both {@code sites} and {@code getSites()}. */
public class SitesProvider {

    private final ICoreService service;

    public SitesProvider(ICoreService service) {
        this.service = service;
    }

    public Observable<List<Site>> getSites() {
        return ApiUtils.INSTANCE.addApiLogic(service.requestSites(), "get_sites").map(DataList::getData);
    }
}
