/*
 * Feeds a list of movies to a RecyclerView, building a FilmViewHolder from the card_film layout
 * for each row and binding it with the click and focus listeners given at construction.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.iptv.model.Movie;
import zb.zebra.iptvapplication.R;

public class FilmAdapter extends RecyclerView.Adapter<FilmViewHolder> {
    private LayoutInflater inflater;
    /**
     * Adapter-owned copy of the movies; only setFilms changes it.
     */
    private List<Movie> films;

    private final FilmClickListener clickListener;
    private final FilmFocusListener focusListener;

    public interface FilmClickListener{
        void onClick(Movie movie, View view);
    }

    /**
     * index is the card's adapter position when focus changed.
     */
    public interface FilmFocusListener{
        void onFocus(Movie movie, View view, int index);
    }

    public FilmAdapter(Context context, FilmClickListener clickListener, FilmFocusListener focusListener){
        this.inflater = LayoutInflater.from(context);
        this.films = new ArrayList<>();
        this.clickListener = clickListener;
        this.focusListener = focusListener;
    }


    @Override
    public int getItemCount() {
        return films == null ? 0 : films.size();
    }


    @Override
    public void onBindViewHolder(FilmViewHolder holder, int position) {
        holder.bind(films.get(position), clickListener, focusListener);
    }

    @Override
    public FilmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.card_film, parent, false);
        return new FilmViewHolder(itemView);
    }

    /**
     * The list is cleared, the movies are copied into it, and then every row is rebound.
     */
    public void setFilms(List<Movie> films) {
        this.films.clear();
        this.films.addAll(films);
        notifyDataSetChanged();
    }
}
