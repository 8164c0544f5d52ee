/*
 * Lets ContactDialogHelper tell its owner that a new contact has just been created.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

interface ContactAddedCallback
{
    void onContactAdded();
}
