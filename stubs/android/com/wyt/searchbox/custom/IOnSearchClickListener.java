package com.wyt.searchbox.custom;

/**
 * Stand-in for the searchbox library's IOnSearchClickListener (the library isn't served by any
 * registry): receives the keyword of a SearchFragment search.
 */
public interface IOnSearchClickListener {
    void OnSearchClick(String keyword);
}
