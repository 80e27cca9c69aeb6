// Controller of the update check page. It shows what maintenance_getupdatecheckdata gives, sets the
// interval with maintenance_setupdatecheckinterval and runs a check on request. Its texts come from
// the object "messages" that the combined file maintenance.js adds after this script.

function updateCheckCall(methodName, request) {
    return fetch('/api/' + methodName, { method: 'POST', body: JSON.stringify(request) }).then(function(response) {
        if (!response.ok) {
            return response.text().then(function(text) { throw new Error(text); });
        }
        return response.json();
    });
}

function updateCheckShow(data) {
    ['applicationName', 'currentVersion', 'lastUpdateCheck', 'availableUpdateReleaseDate'].forEach(function(id) {
        document.getElementById(id).textContent = data[id] || '';
    });
    document.getElementById('availableUpdateVersion').textContent =
        data.availableUpdateVersion || messages['maintenance.updatecheck.noUpdate'];
    document.getElementById('interval').value = data.selectedUpdateInterval;
    var list = document.getElementById('downloadLinks');
    list.innerHTML = '';
    (data.downloadLinks || []).forEach(function(download) {
        var link = document.createElement('a');
        link.href = download.link;
        link.textContent = download.systemType;
        list.appendChild(document.createElement('li')).appendChild(link);
    });
    document.getElementById('error').textContent = '';
}

function updateCheckLoad(force) {
    return updateCheckCall('maintenance_getupdatecheckdata', { force: force }).then(updateCheckShow);
}

function updateCheckShowError(error) {
    document.getElementById('error').textContent = error.message;
}

document.addEventListener('DOMContentLoaded', function() {
    document.title = messages['maintenance.updatecheck.title'];
    document.querySelectorAll('[data-msg]').forEach(function(element) {
        element.textContent = messages[element.getAttribute('data-msg')];
    });
    document.getElementById('interval').addEventListener('change', function(event) {
        updateCheckCall('maintenance_setupdatecheckinterval', { interval: event.target.value })
            .then(function() { return updateCheckLoad(false); }).catch(updateCheckShowError);
    });
    document.getElementById('checkNow').addEventListener('click', function() {
        updateCheckLoad(true).then(function() {
            // a newer version drops the cached changelog
            document.getElementById('changes').contentWindow.location.reload();
        }).catch(updateCheckShowError);
    });
    updateCheckLoad(false).catch(updateCheckShowError);
});
