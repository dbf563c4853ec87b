/*
 * Lets the user write ad-block filter rules and turn off the filters that matched a request.
 * showFilterConfiguration shows a dialog with five dropdowns, and updateFilter rebuilds the rule
 * text after every change. On confirm, the text is classified, checked against the filter database
 * in a background task, stored, and pushed into the AdBlock engine. The disableMatchingFilter
 * overloads all call one private method. It finds the filter id and text, either as given or from
 * a loaded AdBlockResult, and marks the filter as bad in the database and the engine. onSuccess
 * runs from the background task's onSuccess2.
 */
package acr.browser.lightning.dialog;

import acr.browser.lightning.utils.AdBlock;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.ironsource.adapters.aps.R;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.ActivityHost;
import app.core.AdBlockResult;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.CodedSize;
import app.core.CosmeticFilter;
import app.core.FilterDatabase;
import app.core.FilterListType;
import app.core.FilterRule;
import app.core.OptionAdapter;
import app.core.ResourceRequest;
import app.core.SnackbarUtils;
import app.core.Task;

import idm.internet.download.manager.DownloadUtils;

/**
 * Has only static methods and no fields. State lives in the dialog views, the filter database and
 * the AdBlock passed in.
 */
public class AdblockerHelper
{
    /**
     * Disables the filter behind a result. The 0 id and null text passed on are always replaced
     * from the result before use.
     */
    @UiThread
    public static void disableMatchingFilter(@NonNull final ActivityHost act, @NonNull final AdBlock adBlock,
                                             @NonNull final AdBlockResult tag, boolean disableWhitelistingFilter, @Nullable Task onSuccess)
    {
        disableMatchingFilter(act, adBlock, tag, disableWhitelistingFilter, 0, null, onSuccess);
    }
    //region Show Configuration Dialog
    public static String getTrimmedText(TextView tv)
    {
        // A null view gives an empty string, so callers can compare the text without a null check.
        if (tv != null)
        {
            return tv.getText().toString().trim();
        }
        return "";
    }
    // Builds the filter rule from the selected options and puts it into the edit field
    private static void updateFilter(@NonNull EditText etFilter, @NonNull String typeAll, @NonNull String domainAll, @NonNull String ownText, boolean isBlock, boolean isFirstParty, String typeVal, String domainVal, boolean important)
    {
        StringBuilder sb = new StringBuilder();
        // A block rule starts with ||, and an allow rule starts with @@||.
        sb.append(isBlock ? "||" : "@@||");
        // If the type text equals the "all" value, the address part is just *, which matches any
        // address.
        if (typeAll.equals(typeVal))
        {
            sb.append("*");
        } else
        {
            if (typeVal.endsWith("/")) //If URL == http://example.com/
            {
                sb.append(typeVal).append("*");
            } else if (typeVal.contains("/")) //If URL http://example.com/folder/Your_Text*
            {
                sb.append(typeVal);
            } else //URL = http://example.com or http://example.com/word
            {
                sb.append(typeVal).append("^");
            }
        }

        // Tracks whether the $ option list has been opened, so later options are joined with a
        // comma instead of a second $.
        boolean hasOption = false;

        // The caller passes isFirstParty as "party dropdown index is 1". So picking entry 0
        // appends the caller's option token, such as third-party.
        if (!isFirstParty)
        {
            hasOption = true;
            sb.append("$").append(ownText);
        }

        // A domain that is not the "all" value limits the rule to that domain.
        if (!domainAll.equals(domainVal))
        {
            if (!hasOption)
            {
                sb.append("$domain=").append(domainVal);
            } else
            {
                sb.append(",domain=").append(domainVal);
            }
            hasOption = true;
        }

        // important is added only to block rules. For example, block, third-party, domain
        // example.org and important give ||*$third-party,domain=example.org,important.
        if (important && isBlock)
        {
            if (!hasOption)
            {
                sb.append("$important");
            } else
            {
                sb.append(",important");
            }
        }
        etFilter.setText(sb);
        // Puts the cursor at the end of the rebuilt rule.
        etFilter.setSelection(etFilter.length());
    }
    /**
     * Disables a filter that is already known. With no result, filterId and filterText are used
     * exactly as given.
     */
    @UiThread
    public static void disableMatchingFilter(@NonNull final ActivityHost act, @NonNull final AdBlock adBlock,
                                              int filterId, String filterText, @Nullable Task onSuccess)
    {
        disableMatchingFilter(act, adBlock, null, false, filterId, filterText, onSuccess);
    }
    /**
     * Prefills the dialog from the resource's request: its party option and that option's label,
     * the page's domain, and the resource's address without the scheme.
     */
    public static void showFilterConfiguration(@NonNull Activity act, @NonNull AdBlock adBlock, @NonNull AdBlockResult adBlockResult, boolean urlAllowed, @Nullable Task onSuccess)
    {
        ResourceRequest request = adBlockResult.getRequest();
        // isThirdParty picks both the option token and its label, so the first party entry always
        // matches the token that updateFilter appends.
        showFilterConfiguration(act, adBlock, request.isThirdParty() ? "third-party" : "first-party",
                act.getString(request.isThirdParty() ? R.string.page_res_third_party : R.string.page_res_first_party),
                request.getSourceDomain(),
                AppUtils.stripScheme(request.getUrl()), urlAllowed, onSuccess);
    }
    /**
     * pattern is the option token that updateFilter appends, and ownText labels the first party
     * entry. defDomain and defType are passed to CodedSize together with the strings that later
     * act as the "all" values.
     */
    public static void showFilterConfiguration(@NonNull Activity act, @NonNull AdBlock adBlock, @NonNull String pattern, @NonNull String ownText, String defDomain, String defType, boolean urlAllowed, @Nullable Task onSuccess)
    {
        // The same dropdown style is given to every adapter.
        Integer dropdownStyle = AppUtils.getSettings(act).getDropdownStyle();

        final View dialogView = act.getLayoutInflater().inflate(2131558705, null);
        final MaterialBetterSpinner spAction = dialogView.findViewById(R.id.actionType);
        final MaterialBetterSpinner spFirstThirdParty = dialogView.findViewById(R.id.partyType);
        final MaterialBetterSpinner spDomain = dialogView.findViewById(R.id.url);
        final MaterialBetterSpinner spType = dialogView.findViewById(R.id.importantType);
        final MaterialBetterSpinner spImportant = dialogView.findViewById(R.id.typeImportant);
        final EditText etFilter = dialogView.findViewById(R.id.etFilter);

        // string1 is used as the domain "all" value and string2 as the type "all" value. When the
        // chosen text equals one of them, that part of the rule becomes a wildcard or is left out.
        final String string1 = act.getString(2131952642);
        final String string2 = act.getString(2131951753);

        // Entry 0 means block and entry 1 means allow, because updateFilter gets isBlock as index
        // != 1.
        final OptionAdapter editActionKeys = new OptionAdapter(act, dropdownStyle, new String[]{act.getString(2131951662), act.getString(2131951658)});
        final OptionAdapter editPartyTypeKeys = new OptionAdapter(act, dropdownStyle, new String[]{ownText, act.getString(2131952641)});
        final OptionAdapter editTypeKeys = new OptionAdapter(act, dropdownStyle, CodedSize.buildTypeOptions(defType, string2));
        final OptionAdapter editDomainKeys = new OptionAdapter(act, dropdownStyle, CodedSize.buildDomainOptions(defDomain, string1));
        final OptionAdapter editImportantKeys = new OptionAdapter(act, dropdownStyle, new String[]{act.getString(2131952644), act.getString(2131952643)});

        spAction.setAdapter(editActionKeys);
        spFirstThirdParty.setAdapter(editPartyTypeKeys);
        spDomain.setAdapter(editTypeKeys);
        spType.setAdapter(editDomainKeys);
        spImportant.setAdapter(editImportantKeys);

        // When the address is already allowed, the allow entry is preselected, so the first rule
        // starts with @@.
        spAction.setSelectedIndexAndText(urlAllowed ? 1 : 0);
        spFirstThirdParty.setSelectedIndexAndText(0);
        spDomain.setSelectedIndexAndText(0);
        spType.setSelectedIndexAndText(0);
        spImportant.setSelectedIndexAndText(0);

        // Each listener stores the clicked index first, because the rebuild reads getSelectedIndex
        // of several dropdowns and must see the new choice. The domain and type dropdowns are read
        // by their text instead.
        spAction.setOnItemClickListener((parent, view, position1, id) ->
        {
            spAction.setSelectedIndex(position1);
            updateFilter(etFilter, string2, string1, pattern,
                    spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                    getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);
        });
        // Switching the party entry adds or removes the option token in the rule.
        spFirstThirdParty.setOnItemClickListener((parent, view, position1, id) ->
        {
            spFirstThirdParty.setSelectedIndex(position1);
            updateFilter(etFilter, string2, string1, pattern,
                    spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                    getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);
        });
        spDomain.setOnItemClickListener((parent, view, position1, id) ->
        {
            spDomain.setSelectedIndex(position1);
            updateFilter(etFilter, string2, string1, pattern,
                    spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                    getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);
        });
        spType.setOnItemClickListener((parent, view, position1, id) ->
        {
            spType.setSelectedIndex(position1);
            updateFilter(etFilter, string2, string1, pattern,
                    spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                    getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);
        });
        // This choice changes the rule only while the action is block.
        spImportant.setOnItemClickListener((parent, view, position1, id) ->
        {
            spImportant.setSelectedIndex(position1);
            updateFilter(etFilter, string2, string1, pattern,
                    spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                    getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);
        });
        // Builds the first rule so the field is filled before any click.
        updateFilter(etFilter, string2, string1, pattern,
                spAction.getSelectedIndex() != 1, spFirstThirdParty.getSelectedIndex() == 1,
                getTrimmedText(spDomain), getTrimmedText(spType), spImportant.getSelectedIndex() == 1);

        (new MaterialDialog.Builder(act))
                .title(2131952122)
                .cancelable(false).canceledOnTouchOutside(false).autoDismiss(false)
                .customView(dialogView, false)
                .positiveText(2131951688).negativeText(2131951665)
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) ->
                {
                    // autoDismiss is off, so a rejected or failed save leaves the dialog open. It
                    // closes through the negative button or after a save succeeds.
                    try
                    {
                        String filterText = getTrimmedText(etFilter);
                        StringBuilder host = new StringBuilder();
                        // getFilterType sorts the text into a list type and can fill host. Only
                        // the last branch below reads host.
                        FilterListType type = CodedSize.getFilterType(filterText, host);
                        if (type == FilterListType.NOT_SUPPORTED)
                        {
                            // Unsupported text is marked on the field, and nothing is saved.
                            etFilter.setError(act.getString(2131952464));
                        } else
                        {
                            new BackgroundTask<Void>(dialog)
                            {
                                @Override
                                public Void doInBackground() throws Throwable
                                {
                                    FilterDatabase database = DownloadUtils.getFilterDatabase(act);
                                    if (database == null) throw new Exception("Unable to open database");


                                    // A duplicate is rejected with an exception that carries the
                                    // localized message, so it is never stored twice.
                                    if (database.containsFilter(filterText))
                                    {
                                        throw new Exception(act.getString(2131952639));
                                    } else if (type == FilterListType.NETWORK)
                                    {
                                        // The rule is parsed before it is stored, so text that
                                        // cannot be parsed never reaches the database. A parsed
                                        // rule is both stored and added to the temporary engine.
                                        FilterRule rule = FilterRule.parse(filterText);
                                        if (rule == null)
                                            throw new Exception("Invalid filter rule");
                                        database.addFilter(filterText);
                                        adBlock.addFilterToTempEngine(rule.toAdBlockRule(filterText));

                                    } else if (type == FilterListType.COSMETIC)
                                    {
                                        // Cosmetic rules follow the same parse-then-store order as
                                        // network rules.
                                        CosmeticFilter cosmeticRule = CosmeticFilter.parse(filterText);
                                        if (cosmeticRule == null)
                                            throw new Exception("Invalid filter rule");
                                        database.addFilter(filterText);
                                        adBlock.addFilterToTempEngine(cosmeticRule.toAdBlockRule(filterText));
                                    } else
                                    {
                                        // Any other supported type is stored, and the host filled
                                        // in by getFilterType is added to the manual engine's
                                        // hosts.
                                        database.addFilter(filterText);
                                        adBlock.addDomainToManualEngineHosts(host.toString());
                                    }
                                    return null;
                                }
                                @Override
                                public void onSuccess2(Void v) throws Throwable
                                {
                                    // The dialog closes only after the background work has
                                    // finished without an error.
                                    dialog.dismiss();
                                    if (onSuccess != null) onSuccess.run();
                                }
                            }.execute();
                        }
                    } catch (Throwable ex)
                    {
                        // Catches only errors thrown while the task is set up on the UI thread,
                        // and shows them in a snackbar on the dialog.
                        SnackbarUtils.make(dialog.getView(), ex.getMessage()).show();
                    }
                }).show();
    }
    //endregion
    @UiThread
    private static void disableMatchingFilter(@NonNull final ActivityHost act, @NonNull final AdBlock adBlock,
                                              @Nullable AdBlockResult value, boolean disableWhitelistingFilter,
                                              int filterIdDef, String filterDef, @Nullable Task onSuccess)
    {
        // The activity is fetched once on the UI thread and then reused by the background work.
        final Activity activity = act.getActivity();
        try
        {
            new BackgroundTask<Void>(act)
            {
                @Override
                public Void doInBackground() throws Throwable
                {
                    FilterDatabase database = DownloadUtils.getFilterDatabase(activity);
                    if (database == null) throw new Exception("Unable to open database");

                    int filterId = filterIdDef;
                    String filterText = filterDef;
                    // If there is a result, its data takes the place of the id and text given by
                    // the caller.
                    if (value != null)
                    {
                        // The result must be loaded before getType and the filter getters are
                        // read.
                        value.load(activity);
                        if (value.getType() == FilterListType.HOSTS)
                        {
                            // A hosts entry has no stored id, so its id is a hash of the host. The
                            // same host always gives the same id.
                            filterId = AppUtils.hashOf(value.getFilter().getHost());
                            filterText = value.getFilter().getHost();
                            // Turning off an allowing hosts entry removes the domain from the
                            // manual hosts and returns early, so no bad filter is recorded.
                            if (disableWhitelistingFilter)
                            {
                                adBlock.removeDomainFromManualEngineHosts(activity, database, filterId, filterText);
                                return null;
                            }
                        } else
                        {
                            // For other types, the flag decides whether the allowing filter or the
                            // blocking filter is disabled.
                            if (disableWhitelistingFilter)
                            {
                                filterId = value.getWhitelistFilter().getId();
                                filterText = value.getWhitelistFilter().getName();
                            } else
                            {
                                filterId = value.getBlacklistFilter().getId();
                                filterText = value.getBlacklistFilter().getName();
                            }
                        }
                    }

                    // The filter is recorded as bad in the database and the engine by the same id.
                    // Blocking hosts entries also reach this point, using the hashed id.
                    database.insertBadFilter(filterId, filterText);
                    adBlock.addBadFilterToManualEngine(filterId);

                    return null;
                }

                @Override
                public void onSuccess2(Void v) throws Throwable
                {
                    // onSuccess runs only once the background work has returned without throwing.
                    if (onSuccess != null) onSuccess.run();
                }
            }.execute();
        } catch (Throwable ex)
        {
            // Errors thrown while the task is started are shown as a toast.
            AppUtils.toast(activity, ex.getMessage());
        }
    }
}
