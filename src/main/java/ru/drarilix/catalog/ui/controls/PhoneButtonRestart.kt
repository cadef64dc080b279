package ru.drarilix.catalog.ui.controls
