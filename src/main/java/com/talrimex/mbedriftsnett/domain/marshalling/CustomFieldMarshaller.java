/*
 * Converts transport custom fields into domain label/value pairs, keeping the input order.
 */
package com.talrimex.mbedriftsnett.domain.marshalling;

import com.tortevio.aquarius.utils.ListUtils;
import com.talrimex.mbedriftsnett.domain.CustomField;
import com.talrimex.mbedriftsnett.transport.TCustomField;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldMarshaller {

    public static List<CustomField> toCustomFields(ArrayList<TCustomField> tCustomFields) {

        List<CustomField> customField = new ArrayList<CustomField>();

        // When ListUtils.notNullOrEmpty reports false, a new empty list is returned instead of
        // null. Callers can then iterate the result without a null check.
        if (!ListUtils.notNullOrEmpty(tCustomFields)) {
            return customField;
        }

        for(TCustomField field: tCustomFields){

            CustomField customField1 = new CustomField();
            customField1.label = field.label;
            customField1.value = field.value;
         customField.add(customField1);
        }


      return customField;

    }
}
