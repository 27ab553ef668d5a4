/*
 * The JSON body of the place and promotion searches. Gson always sends lat and lng, as 0.0 if they
 * were never set, while null tags, search, tipos or ordem are left out of the body; tags and
 * search have setters only.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;
import java.util.List;

/** Filtro da busca de locais e promocoes. tipos: "delivery", "comanda", "agendamento"; ordem: "distancia" ou "nome". */
public class FilterModel implements Serializable
{
    private double lat;
    private double lng;
    private List<String> tags;
    private String search;
    private List<String> tipos;
    private String ordem;

    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public void setSearch(String search) { this.search = search; }
    public List<String> getTipos() { return tipos; }
    public void setTipos(List<String> tipos) { this.tipos = tipos; }
    public String getOrdem() { return ordem; }
    public void setOrdem(String ordem) { this.ordem = ordem; }
}
