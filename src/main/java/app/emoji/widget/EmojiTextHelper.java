/*
 * Adds or removes emoji processing on a TextView by editing its input filter array and its
 * transformation method. The public class forwards every call to one HelperBase chosen in the
 * constructor. EmojiEnabledHelper does the real work: it appends its own EmojiInputFilter or
 * strips all EmojiInputFilter instances, and it wraps or unwraps the transformation method,
 * depending on its enabled flag. EmojiDisabledHelper wraps an EmojiEnabledHelper and passes calls
 * through only when isEmojiNotReady() is false; otherwise inputs come back unchanged and
 * setEnabled only records the flag.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextHelper {
    private final HelperBase helper;

    public EmojiTextHelper(TextView textView, boolean enabled) {
        androidx.core.util.h_2.g(textView, "textView cannot be null");
        // The delegate is final, so the choice made here holds for the helper's whole life;
        // setEnabled later changes only the flag inside it.
        this.helper = !enabled ? new EmojiDisabledHelper(textView) : new EmojiEnabledHelper(textView);
    }

    public InputFilter[] applyFilters(InputFilter[] inputFilters) {
        return this.helper.applyFilters(inputFilters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void setAllCaps(boolean z) {
        this.helper.setAllCaps(z);
    }

    public void setEnabled(boolean z) {
        this.helper.setEnabled(z);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    static abstract class HelperBase {
        abstract InputFilter[] applyFilters(InputFilter[] inputFilters);

        public abstract boolean isEnabled();

        abstract void setAllCaps(boolean z);

        abstract void setEnabled(boolean z);

        abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);
    }

    // Leaves filters and transformations untouched until emoji support is ready.
    private static class EmojiDisabledHelper extends HelperBase {
        /**
         * Holds the flag and the filter even while calls are being skipped, so a stored setEnabled
         * value takes effect once calls start passing through.
         */
        private final EmojiEnabledHelper enabledHelper;

        EmojiDisabledHelper(TextView textView) {
            this.enabledHelper = new EmojiEnabledHelper(textView);
        }

        private boolean isEmojiNotReady() {
            return !androidx.emoji2.text.e_2.h();
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            // When isEmojiNotReady() is true, the caller's own array instance comes back
            // untouched.
            return isEmojiNotReady() ? inputFilterArr : this.enabledHelper.applyFilters(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        @Override
        void setAllCaps(boolean z) {
            if (!isEmojiNotReady()) {
                this.enabledHelper.setAllCaps(z);
            }
        }

        @Override
        void setEnabled(boolean z) {
            // Not ready: only the flag is stored, and the TextView's filters and transformation
            // method are not touched.
            if (isEmojiNotReady()) {
                this.enabledHelper.setEnabledInternal(z);
            } else {
                this.enabledHelper.setEnabled(z);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiNotReady() ? transformationMethod : this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    private static class EmojiEnabledHelper extends HelperBase {
        /**
         * One filter instance is made per helper; addEmojiFilter compares by identity against this
         * exact object.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;
        private final TextView textView;

        EmojiEnabledHelper(TextView textView) {
            this.textView = textView;
            // Starts true, so isEnabled reports true, even behind EmojiDisabledHelper, until
            // setEnabled(false) is called.
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Returns the same array if this helper's filter is already in it, otherwise a copy one
         * longer with the filter last; for example [a, b] becomes [a, b, emojiFilter]. A different
         * EmojiInputFilter instance does not count as present.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                if (inputFilterArr[i] == this.emojiFilter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] inputFilterArr2 = new InputFilter[(inputFilterArr.length + 1)];
            System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
            inputFilterArr2[length] = this.emojiFilter;
            return inputFilterArr2;
        }

        /**
         * Keys are array positions, so removeEmojiFilters can ask indexOfKey for each index.
         */
        private SparseArray findEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Removes every EmojiInputFilter, not just this helper's; for example [a, E1, b, E2] finds
         * 2, so the new array has length 4 - 2 = 2 and holds [a, b] in their original order.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray findEmojiFilters = findEmojiFilters(inputFilterArr);
            if (findEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[(inputFilterArr.length - findEmojiFilters.size())];
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                if (findEmojiFilters.indexOfKey(i2) < 0) {
                    inputFilterArr2[i] = inputFilterArr[i2];
                    i++;
                }
            }
            return inputFilterArr2;
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod();
            }
            return transformationMethod;
        }

        private void updateFilters() {
            this.textView.setFilters(applyFilters(this.textView.getFilters()));
        }

        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            // An already wrapped method is kept as is so repeated calls never nest wrappers; a
            // password transformation is also left unwrapped.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            // Adding when enabled and removing when disabled makes repeated calls settle on the
            // same result.
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addEmojiFilter(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setAllCaps(boolean z) {
            // Only true triggers a re-wrap; false leaves the current transformation method in
            // place.
            if (z) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(boolean z) {
            // The flag must be set first, because updateTransformationMethod and updateFilters
            // both read it through wrapTransformationMethod and applyFilters.
            this.enabled = z;
            updateTransformationMethod();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformationMethod(transformationMethod);
        }

        /**
         * Stores the flag without touching the TextView, for use while EmojiDisabledHelper is
         * skipping calls.
         */
        void setEnabledInternal(boolean z) {
            this.enabled = z;
        }

        void updateTransformationMethod() {
            // Reads the TextView's current method and writes back the wrapped or unwrapped one,
            // according to the flag.
            this.textView.setTransformationMethod(wrapTransformationMethod(this.textView.getTransformationMethod()));
        }
    }
}
