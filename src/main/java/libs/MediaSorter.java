/*
 * Orders file entries for a listing according to a QueryRequest, and can shuffle them first.
 * compare runs fixed stages in order: identity and nulls, pinned entries, the optional
 * folders-first, files-first and dot-files-first flags, and then the sort mode chosen in settings.
 * Several modes finish with compareByName, and two use compareByGroup, which ranks entries by
 * favorites and mimeType. baseComparator is built by setSettings, which both constructors call,
 * and it must exist before any compare. sortList hands the list and this comparator to
 * MixBox.sort.
 */
package libs;

import com.fenbemex.AppImpl;
import com.fenbemex.libs.MixBox;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

public final class MediaSorter implements Comparator
{
    /**
     * Captured once at construction from the volume registry; later registry changes are not seen
     * by this sorter.
     */
    public final List favorites;
    public QueryRequest settings;
    public Comparator baseComparator;
    public Random random;

    public MediaSorter(QueryRequest sortSettings)
    {
        // A default is assigned before setSettings, so passing null still leaves usable settings
        // and a built comparator.
        this.settings = QueryRequest.createDefault();
        this.favorites = AppImpl.volumeRegistry.getPaths(true);
        setSettings(sortSettings);
    }

    /**
     * Returns 1 when only the right side has the flag and -1 when only the left has it, so flagged
     * entries sort first. Example: left false and right true give 1. A false condition turns the
     * stage off.
     */
    public static int compareFlags(boolean condition, boolean leftFlag, boolean rightFlag)
    {
        if (condition && leftFlag != rightFlag)
        {
            return rightFlag ? 1 : -1;
        }
        return 0;
    }

    public final int compareByGroup(FileEntry7 first, FileEntry7 second)
    {
        // An entry counts as a favorite only when its mimeType passes isRelativePath and is in the
        // favorites list. When only first is a favorite, the result is 1.
        int firstFavorite = StringUtils2.isRelativePath(first.mimeType) && favorites.contains(first.mimeType) ? 1 : 0;
        int secondFavorite = StringUtils2.isRelativePath(second.mimeType) && favorites.contains(second.mimeType) ? 1 : 0;
        int result = 0;
        if (firstFavorite != secondFavorite)
        {
            result = firstFavorite != 0 ? 1 : -1;
        }
        if (result != 0)
        {
            return result;
        }

        result = 0;
        // Next, an entry whose mimeType fails isRelativePath gets 1 against one that passes.
        boolean firstNotRelative = !StringUtils2.isRelativePath(first.mimeType);
        boolean secondNotRelative = !StringUtils2.isRelativePath(second.mimeType);
        if (firstNotRelative != secondNotRelative)
        {
            result = firstNotRelative ? 1 : -1;
        }
        if (result != 0)
        {
            return result;
        }

        result = 0;
        // Only the first nine characters are compared, and only when both mimeTypes have at least
        // nine. Otherwise this stage yields 0 and falls through.
        if (!StringUtils2.isEmpty(first.mimeType) && first.mimeType.length() >= 9
                && !StringUtils2.isEmpty(second.mimeType) && second.mimeType.length() >= 9)
        {
            result = baseComparator.compare(first.mimeType.substring(0, 9), second.mimeType.substring(0, 9));
        }
        if (result != 0)
        {
            return result;
        }

        result = 0;
        boolean firstSystem = FileUrlCheck.isContentMixUri(first.mimeType);
        boolean secondSystem = FileUrlCheck.isContentMixUri(second.mimeType);
        if (firstSystem != secondSystem)
        {
            // An entry whose mimeType passes isContentMixUri gets 1 against one that does not.
            result = !firstSystem ? -1 : 1;
        }
        if (result != 0)
        {
            return result;
        }

        // Extension and then name are compared with the arguments swapped, so these last stages
        // run in reverse of the earlier ones.
        result = baseComparator.compare(second.extension, first.extension);
        if (result != 0)
        {
            return result;
        }

        result = compareByName(second, first);
        if (result != 0)
        {
            return result;
        }
        return 0;
    }

    public final int compareByName(FileEntry7 left, FileEntry7 right)
    {
        return baseComparator.compare(left.getSortName(), right.getSortName());
    }

    @Override
    public int compare(Object leftObject, Object rightObject)
    {
        FileEntry7 left = (FileEntry7) leftObject;
        FileEntry7 right = (FileEntry7) rightObject;
        // Identical references are equal, and a null entry sorts before any non-null one.
        if (left == right)
        {
            return 0;
        }
        if (left == null)
        {
            return -1;
        }
        if (right == null)
        {
            return 1;
        }

        // getClass throws NullPointerException when settings is null, before any flag is read.
        settings.getClass();
        int result = compareFlags(true, left.isPinned(), right.isPinned());
        if (result != 0)
        {
            return result;
        }

        result = compareFlags(settings.foldersFirst, left.isDirectory, right.isDirectory);
        if (result != 0)
        {
            return result;
        }

        result = compareFlags(settings.filesFirst, !left.isDirectory, !right.isDirectory);
        if (result != 0)
        {
            return result;
        }

        // The first character of each name is tested against 46, so every name must be non-empty
        // or charAt throws.
        result = compareFlags(settings.dotFilesFirst, left.getName().charAt(0) == 46, right.getName().charAt(0) == 46);
        if (result != 0)
        {
            return result;
        }

        // Modes 0 to 8 each pick a primary key. Any other mode, including the shuffle mode 9,
        // leaves entries equal after the flag stages.
        int order = settings.sortMode;
        int comparison = 0;
        switch (order)
        {
            case 0:
                return compareByName(left, right);
            case 1:
                return compareByName(right, left);
            case 2:
            {
                // A positive contentSize replaces size. Example: contentSize 0 with size 4096
                // gives 4096, while contentSize 900 gives 900.
                long leftSize = left.hasContentSize() && left.contentSize > 0 ? left.contentSize : left.size;
                long rightSize = right.hasContentSize() && right.contentSize > 0 ? right.contentSize : right.size;
                comparison = AppUtils4.compareLongs(leftSize, rightSize);
                if (comparison != 0)
                {
                    return comparison;
                }
                // Size ties between two files fall through title, subtitle, caption and note
                // before the date. A directory on either side skips those text keys.
                if (!left.isDirectory && !right.isDirectory)
                {
                    comparison = baseComparator.compare(left.title, right.title);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(left.subtitle, right.subtitle);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(left.caption, right.caption);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(left.note, right.note);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                }
                comparison = AppUtils4.compareLongs(left.lastModified, right.lastModified);
                if (comparison != 0)
                {
                    return comparison;
                }
                return compareByName(left, right);
            }
            case 3:
            {
                // Mirrors mode 2 with left and right swapped at every step, down to the final
                // name, which gives the descending order.
                long rightSize = right.hasContentSize() && right.contentSize > 0 ? right.contentSize : right.size;
                long leftSize = left.hasContentSize() && left.contentSize > 0 ? left.contentSize : left.size;
                comparison = AppUtils4.compareLongs(rightSize, leftSize);
                if (comparison != 0)
                {
                    return comparison;
                }
                if (!right.isDirectory && !left.isDirectory)
                {
                    comparison = baseComparator.compare(right.title, left.title);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(right.subtitle, left.subtitle);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(right.caption, left.caption);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                    comparison = baseComparator.compare(right.note, left.note);
                    if (comparison != 0)
                    {
                        return comparison;
                    }
                }
                comparison = AppUtils4.compareLongs(right.lastModified, left.lastModified);
                if (comparison != 0)
                {
                    return comparison;
                }
                return compareByName(right, left);
            }
            case 4:
                // Mode 4 puts the newer lastModified first and mode 5 the older; both break ties
                // by ascending name.
                comparison = AppUtils4.compareLongs(right.lastModified, left.lastModified);
                if (comparison != 0)
                {
                    return comparison;
                }
                return compareByName(left, right);
            case 5:
                comparison = AppUtils4.compareLongs(left.lastModified, right.lastModified);
                if (comparison != 0)
                {
                    return comparison;
                }
                return compareByName(left, right);
            case 6:
                // Mode 6 swaps the arguments, which reverses every compareByGroup stage relative
                // to mode 7.
                return compareByGroup(right, left);
            case 7:
                return compareByGroup(left, right);
            case 8:
            {
                // imageInfo is cast to CategoryEntry, so in this mode it must hold that type or
                // null.
                CategoryEntry rightGroup = (CategoryEntry) right.imageInfo;
                if (rightGroup != null)
                {
                    CategoryEntry leftGroup = (CategoryEntry) left.imageInfo;
                    if (leftGroup != null)
                    {
                        // A later date sorts first. When either category is missing, this step is
                        // skipped.
                        comparison = AppUtils4.compareLongs(rightGroup.date, leftGroup.date);
                        if (comparison != 0)
                        {
                            return comparison;
                        }
                    }
                }
                // The fallback uses String.compareTo on the sort names rather than baseComparator,
                // so it is a plain char-value order without the collator.
                return left.getSortName().compareTo(right.getSortName());
            }
            default:
                return 0;
        }
    }

    public void setSettings(QueryRequest value)
    {
        if (value != null)
        {
            settings = value;
        }
        // alphanumeric wraps the collator in CollatorHolder. The comparator is rebuilt on every
        // call.
        baseComparator = settings != null && settings.alphanumeric
                ? new CollatorHolder(CollatorHolder.create()) : CollatorHolder.create();
    }

    public void sortList(List files)
    {
        // Mode 9 shuffles in place before sorting: each pass swaps index size-1 with a random
        // index below size. Example with 3 items: index 2 swaps with one of 0 to 2, then index 1
        // swaps with 0 or 1.
        if (settings.sortMode == 9)
        {
            if (random == null)
            {
                random = new Random();
            }
            for (int size = files.size(); size > 1; size--)
            {
                int topIndex = size - 1;
                int targetIndex = random.nextInt(size);
                // The inner set returns the element it replaced, so this one line completes the
                // swap. The list must support set.
                files.set(topIndex, files.set(targetIndex, files.get(topIndex)));
            }
        }
        MixBox.sort(files, this);
    }

    public MediaSorter()
    {
        this(QueryRequest.createDefault());
    }
}
